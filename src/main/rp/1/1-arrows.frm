# menu arrows over 1030: sprites 0/1 left/right idle, 2/3 left/right pressed
f 0 0 0
f 1 0 0
f 2 0 0
f 3 0 0
# anims: 0 left pressed, 1 right pressed, 2 unused, 3 left idle, 4 right idle
a 2 300
a 3 300
a 0 300
a 0 300
a 1 300
